// Stand-in for the player engine's load-error policy. The stand-in player makes no retries, so
// the sources take a policy and leave it unused.
package com.google.android.exoplayer2.upstream;

public class w {
}
