// Stand-in for an outside string library that can't be had here.
package com.ssss4d.plugin_pack.strings

/** The string as it is when it fits, else its start and end joined by "…", [maxLength] characters in all. */
fun String.cutFromCenter(maxLength: Int): String {
    if (length <= maxLength) return this
    val kept = maxLength - 1
    return take(kept - kept / 2) + "…" + takeLast(kept / 2)
}
