package com.elnelor.learnenglish;

/**
 * CAUTION: Generated code - DO NOT edit.
 */
public class DataBindingInfo {
}
