/*
 * Holds one user's statistics for a unit: how often it was learned and tested, plus error totals
 * split into listening and writing. The constructor sets all five values and each has a getter and
 * a setter.
 */
package com.bravivo.android.idioms.managers;

/**
 * Nothing links totalErrors to listeningErrors plus writingErrors. Each value is stored exactly as
 * passed, so callers must keep them consistent.
 */
public class UnitInfo
{
	public UnitInfo(int learnedCounter, int testedCounter, int totalErrors, int listeningErrors, int writingErrors)
	{
		this.learnedCounter = learnedCounter;
		this.testedCounter = testedCounter;
		this.totalErrors = totalErrors;
		this.listeningErrors = listeningErrors;
		this.writingErrors = writingErrors;
	}
	private int learnedCounter;
	private int testedCounter;
	private int totalErrors;
	private int listeningErrors;
	private int writingErrors;
	
	public int getLearnedCounter()
	{
		return learnedCounter;
	}
	public void setLearnedCounter(int learnedCounter)
	{
		this.learnedCounter = learnedCounter;
	}
	public int getTestedCounter()
	{
		return testedCounter;
	}
	public void setTestedCounter(int testedCounter)
	{
		this.testedCounter = testedCounter;
	}
	public int getTotalErrors()
	{
		return totalErrors;
	}
	public void setTotalErrors(int totalErrors)
	{
		this.totalErrors = totalErrors;
	}
	public int getListeningErrors()
	{
		return listeningErrors;
	}
	public void setListeningErrors(int listeningErrors)
	{
		this.listeningErrors = listeningErrors;
	}
	public int getWritingErrors()
	{
		return writingErrors;
	}
	public void setWritingErrors(int writingErrors)
	{
		this.writingErrors = writingErrors;
	}
	
	

}
