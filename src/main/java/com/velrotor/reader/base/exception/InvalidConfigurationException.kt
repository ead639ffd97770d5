/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.velrotor.reader.base.exception

class InvalidConfigurationException(message: String) : RuntimeException(message)
