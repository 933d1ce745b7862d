/*
 * Declares a public adapter class that has no fields or methods.
 */
package com.zenvorix.Adapter;

public class MasterDistributor_HistoryAdapter {

}
