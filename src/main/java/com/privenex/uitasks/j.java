package com.privenex.uitasks;

/**
 * Declares no members, fields or methods.
 */
public class j {
}
