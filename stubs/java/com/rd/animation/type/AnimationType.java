package com.rd.animation.type;

/**
 * Stand-in for the page indicator's animation types (the library is not served); the stand-in
 * PageIndicatorView draws every type as plain dots.
 */
public enum AnimationType {
    THIN_WORM
}
