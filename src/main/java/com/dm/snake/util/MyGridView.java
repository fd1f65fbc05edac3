/*
 * Declares an empty class with no fields or methods.
 */
package com.dm.snake.util;

public class MyGridView {
}
