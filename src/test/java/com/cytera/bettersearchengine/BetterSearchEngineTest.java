/*
 * Checks that BetterSearchEngine, given files through a text search scope or as an array, passes
 * the requestor only files outside version control folders. Files are proxies built from
 * slash-separated paths, and the requestor records each accepted name in order.
 */
package com.cytera.bettersearchengine;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

@SuppressWarnings("restriction")
public class BetterSearchEngineTest {

	static {
		// Creating the plugin here, before any test runs, supplies a workbench proxy whose every
		// method returns an empty window array.
		new SearchPlugin() {
			@Override
			public IWorkbench getWorkbench() {
				return (IWorkbench) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class[] { IWorkbench.class }, (proxy, method, args) -> new IWorkbenchWindow[0]);
			}
		};
	}

	// A nested path starts with a project: ".svn/g" lies in a project named .svn.
	static final String[] PATHS = { "a", "p/.svn/b", "p/src/.svn/text-base/c", "p/CVS/d",
			"p/cvs/e", "p/.SVN/f", ".svn/g" };

	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	final List<String> searched = new ArrayList<>();

	final TextSearchRequestor requestor = new TextSearchRequestor() {
		@Override
		public boolean acceptFile(IFile file) {
			searched.add(file.getName());
			return true;
		}
	};

	/**
	 * The proxy's getName gives the text after the last slash, and getParent gives a proxy for the
	 * prefix: an IFolder while the prefix still holds a slash, else an IProject. For example,
	 * "p/.svn/b" has folder ".svn" under project "p". A path with no slash has no parent, and
	 * every other method returns null.
	 */
	static Object resource(String path, Class<?> type) {
		int slash = path.lastIndexOf('/');
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) ->
				method.getName().equals("getName") ? path.substring(slash + 1)
				: method.getName().equals("getParent") && slash >= 0 ? resource(path.substring(0, slash),
						path.indexOf('/') < slash ? IFolder.class : IProject.class) : null);
	}

	static IFile[] files() {
		return Arrays.stream(PATHS).map(path -> resource(path, IFile.class)).toArray(IFile[]::new);
	}

	@Test
	public void searchesScopeSkippingVersionControlFolders() {
		// The scope accepts every proxy and yields the same files as the array test.
		new BetterSearchEngine().search(new TextSearchScope() {
			@Override
			public boolean contains(IResourceProxy proxy) {
				return true;
			}

			@Override
			public IFile[] evaluateFilesInScope(MultiStatus status) {
				return files();
			}
		}, requestor, Pattern.compile(""), null);
		// b, c and d are dropped. e and f stay because only the exact names .svn and CVS are
		// expected to match, and g stays because its .svn is a project, not a folder.
		assertEquals(Arrays.asList("a", "e", "f", "g"), searched);
	}

	@Test
	public void searchesFilesSkippingVersionControlFolders() {
		new BetterSearchEngine().search(files(), requestor, Pattern.compile(""), null);
		assertEquals(Arrays.asList("a", "e", "f", "g"), searched);
	}
}
