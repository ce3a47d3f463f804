// Stand-in for Play Core's ReviewInfo: what a review flow is started with.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
