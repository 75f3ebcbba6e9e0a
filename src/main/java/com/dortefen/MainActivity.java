/*
 * Declares MainActivity as an empty subclass of i_2.
 */
package com.dortefen;

import g8.i_2;

public class MainActivity extends i_2 {
}
