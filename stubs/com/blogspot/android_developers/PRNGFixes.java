/*
 * Stand-in for the PRNG fixes that Android's developers published for the random sources of
 * Android 4.3 and older (not served by any registry). Those platforms are not run here, so apply()
 * leaves the platform's random sources alone.
 */
package com.blogspot.android_developers;

public final class PRNGFixes
{
    public static void apply() {}
}
