/*
 * Stateless singleton subtype of StoryDetailState; every reference shares one instance.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object LoadingState : StoryDetailState()
