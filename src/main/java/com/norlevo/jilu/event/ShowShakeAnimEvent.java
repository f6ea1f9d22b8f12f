/*
 * Empty event type with no fields; its class alone carries the signal.
 */
package com.norlevo.jilu.event;

public class ShowShakeAnimEvent {
}
