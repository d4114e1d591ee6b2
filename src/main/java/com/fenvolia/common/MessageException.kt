/*
 * Unchecked exception that carries only a message, with no cause.
 */
package com.fenvolia.common

class MessageException(message:String): RuntimeException(message)
