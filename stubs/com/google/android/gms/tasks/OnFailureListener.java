// Stand-in for Google Play services' task listener (com.google.android.gms.tasks): sign-in service.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
