package com.galvevio.mapleaccount.mainfragment

import kotlin.jvm.internal.Ref

class ChartFragmentOnActivityCreated7(
    val fragment: ChartFragment,
    val weekBegin: Ref.LongRef,
    val weekEnd: Ref.LongRef,
    val monthBegin: Ref.LongRef,
    val monthEnd: Ref.LongRef,
    val currentTime: Ref.LongRef,
    val yearBegin: Ref.LongRef,
    val yearEnd: Ref.LongRef
)
