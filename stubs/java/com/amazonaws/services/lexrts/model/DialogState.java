// Stand-in for aws-android-sdk-lex (not served): com.amazonaws.services.lexrts.model.DialogState.
package com.amazonaws.services.lexrts.model;

public enum DialogState {
    ElicitIntent, ConfirmIntent, ElicitSlot, Fulfilled, ReadyForFulfillment, Failed
}
