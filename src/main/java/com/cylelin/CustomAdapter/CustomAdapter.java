package com.cylelin.CustomAdapter;

/**
 * The list adapter that NewMainActivity declares a field for. Nothing creates or calls it yet.
 */
public class CustomAdapter {
}
