/*
 * Declares a file-private constant naming the intent extra that carries the exercise type.
 */
package com.jallevo.app.qqk.question

private const val ARG_TYPE = "ARG_TYPE"
