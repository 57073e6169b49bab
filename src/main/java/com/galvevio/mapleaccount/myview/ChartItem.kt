package com.galvevio.mapleaccount.myview

/**
 * Data item (獲取座標點)
 */
class ChartItem(var number: Float,var name:String)
