/*
 * Stateless singleton subtype of StoryDetailEvent; every reference shares one instance.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object EmptyState : StoryDetailEvent()
