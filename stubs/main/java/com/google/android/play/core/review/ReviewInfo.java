/*
 * Stand-in for Play Core's ReviewInfo, which no registry reached here serves: the token that a
 * review request gives and a review flow takes.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
