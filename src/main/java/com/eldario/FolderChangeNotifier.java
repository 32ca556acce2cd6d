/*
 * Process-wide singleton that passes each onChange call to one registered FolderChangeListener.
 * Registering a listener replaces the previous one, and calls made with none registered are
 * dropped.
 */
package com.eldario;

class FolderChangeNotifier {
	
	private static FolderChangeNotifier instance = new FolderChangeNotifier();
	
	FolderChangeListener mListener;
	
	private FolderChangeNotifier() {}
	
	public static FolderChangeNotifier getInstance() {
		return instance;
	}
	
	public void onChange(String newPath) {
		if (mListener != null)
			mListener.onChange(newPath);
	}
	
	public void registerListener(FolderChangeListener listener) {
		mListener = listener;
	}

}
