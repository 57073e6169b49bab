/*
 * Pairs the chart fragment with a type value for one year refresh.
 */
package com.galvevio.mapleaccount.mainfragment

class YearItemsLoader(val fragment: ChartFragment, val type: Int)
