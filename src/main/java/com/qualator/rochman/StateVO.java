package com.qualator.rochman;

/**
 * EditLeadsDialog declares a field of this type and never uses it.
 */
public class StateVO {
}
