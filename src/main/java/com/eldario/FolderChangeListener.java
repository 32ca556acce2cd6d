/*
 * Callback that receives a new folder path from FolderChangeNotifier.
 */
package com.eldario;

interface FolderChangeListener {
	public void onChange(String newPath);
}
