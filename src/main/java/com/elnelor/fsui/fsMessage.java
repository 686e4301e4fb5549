/*
 * Plain data holder for a message title and its body text.
 */
package com.elnelor.fsui;

public class fsMessage {
   String title;
   String body;
}
