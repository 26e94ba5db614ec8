package fr.c3t.component.listenable;

import java.util.EventListener;

/**
 * A tagging interface that all event listener interfaces must extend.
 */
public interface ComponentListener extends EventListener {}
