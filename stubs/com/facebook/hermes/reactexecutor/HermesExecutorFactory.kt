// Stand-in for part of React Native.
package com.facebook.hermes.reactexecutor

/**
 * Empty here, whereas React Native's class implements JavaScriptExecutorFactory.
 */
class HermesExecutorFactory
