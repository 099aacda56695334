package com.calvetro.mpp;

/**
 * GenericActivity shown as a dialog (its theme in the manifest).
 */
public class GenericDialog extends GenericActivity {
}
