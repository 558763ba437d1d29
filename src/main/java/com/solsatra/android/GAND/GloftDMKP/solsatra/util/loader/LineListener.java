/*
 * Receives each line from readLines, and null when the file cannot be opened.
 */
package com.solsatra.android.GAND.GloftDMKP.solsatra.util.loader;

public interface LineListener {
	public void onLine(String iLine);
	public boolean isCancelled();
	public Object getResult();
}
