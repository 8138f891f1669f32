/*
 * Shared integer codes for listen, written or both error types, and for the written test's request
 * and results.
 */
package com.bravivo.android.idioms.common;

public interface IdiomsConstants {
    int errorTypeListen = 1;
	int errorTypeWritten = 2;
	int errorTypeBoth= 3;
	int writeTestRequestCode=55;
	int writeTestOk=100;
	int writeTestFailed=200;
	int writeTestSkipped=300;

}
