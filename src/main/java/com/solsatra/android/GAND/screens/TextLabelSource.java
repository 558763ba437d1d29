/*
 * Supplies dialog text from the string table: the title comes from the id given at construction,
 * and the positive label is always string 32770.
 */
package com.solsatra.android.GAND.screens;

import com.solsatra.android.GAND.social.SavegameConflictSolver;

import com.solsatra.android.GAND.balance.StringTable;
final class TextLabelSource extends SavegameConflictSolver
{
	private int labelId;

	TextLabelSource(int labelId)
	{
		this.labelId = labelId;
	}

	@Override
	public final String getDialogTitle()
	{
		return StringTable.getString(this.labelId);
	}

	@Override
	public final String getPositiveLabel()
	{
		return StringTable.getString(32770);
	}
}
