package com.zenvotra.common.widget.bubble;

/**
 * Side of a BubbleLayout that carries the arrow; the arrow points away from the bubble on that
 * side (RIGHT: the bubble sits left of what it points at).
 */
public enum ArrowDirection {
	LEFT,
	RIGHT,
	TOP,
	BOTTOM
}
