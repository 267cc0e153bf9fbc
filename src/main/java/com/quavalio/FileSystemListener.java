/*
 * Callback for root changes: state is ROOT_ADDED (0) or ROOT_REMOVED (1), given together with the
 * root's name.
 */
package com.quavalio;

	public interface FileSystemListener {
		
		 public static int ROOT_ADDED    = 0;
		 public static int ROOT_REMOVED  = 1;
		
		public void rootChanged(int state, String rootName);
}
