package com.selvotec.plugin.toolwindow.logViewer.data

/** A titled part of an event's details. */
open class EventSection(val title: String, val text: String)
