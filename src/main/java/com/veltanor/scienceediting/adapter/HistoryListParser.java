/*
 * Declares an empty public class with no fields or methods.
 */
package com.veltanor.scienceediting.adapter;

public class HistoryListParser {

}
