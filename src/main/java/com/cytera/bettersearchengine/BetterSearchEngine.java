/*
 * Supplies an Eclipse text search engine whose searches skip files under folders named ".svn" or
 * "CVS". Each search overload builds a new visitor from the requestor and pattern and passes it
 * the scope and monitor. The visitor checks every file's parent chain up to its project before
 * deferring to the inherited file processing.
 */
package com.cytera.bettersearchengine;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.internal.core.text.TextSearchVisitor;

/**
 * TextSearchVisitor comes from an internal Eclipse package, so restriction warnings are
 * suppressed.
 */
@SuppressWarnings("restriction")
public class BetterSearchEngine extends TextSearchEngine {

	@Override
	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor,
			Pattern searchPattern, IProgressMonitor monitor) {
		return new BetterTextSearchVisitor(requestor, searchPattern).search(scope, monitor);
	}

	@Override
	public IStatus search(IFile[] scope, TextSearchRequestor requestor,
			Pattern searchPattern, IProgressMonitor monitor) {
		return new BetterTextSearchVisitor(requestor, searchPattern).search(scope, monitor);
	}
	
	public static class BetterTextSearchVisitor extends TextSearchVisitor {
		
		public BetterTextSearchVisitor(TextSearchRequestor collector, Pattern searchPattern) {
			super(collector, searchPattern);
		}
		
		@Override
		public boolean processFile(IFile file) {
			// Files inside version control metadata folders are skipped, but the search goes on
			if (isInSvnOrCvsDirectory(file))
				return true;
			
			return super.processFile(file);
		}
		
		private boolean isInSvnOrCvsDirectory(IResource resource) {
			// The walk stops at the project, so a project named CVS never counts.
			if (resource == null || resource instanceof IProject)
				return false;
			
			if (resource instanceof IFolder) {
				String name = resource.getName();
				// Matching is exact and case-sensitive, so folders like "cvs" or ".SVN" are still
				// searched.
				if (name.equals(".svn") || name.equals("CVS"))
					return true;
			}
			
			// Example: for p/src/.svn/x.txt, the file itself fails the check, then its parent .svn
			// matches and returns true.
			return isInSvnOrCvsDirectory(resource.getParent());
		}
		
	}
	
}
