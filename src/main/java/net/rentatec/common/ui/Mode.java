/*
 * Form modes read by FormActivity; VIEW shows no OK or Cancel actions.
 */
package net.rentatec.common.ui;

public enum Mode {
    ADD,
    EDIT,
    VIEW
}
