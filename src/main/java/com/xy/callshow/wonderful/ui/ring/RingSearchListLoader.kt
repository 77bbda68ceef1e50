/*
 * Holds the RingFragment it is built with and declares no members.
 */
package com.xy.callshow.wonderful.ui.ring

class RingSearchListLoader(val fragment: RingFragment)
