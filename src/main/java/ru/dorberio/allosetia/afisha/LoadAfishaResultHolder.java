/*
 * Carries the result from doInBackground to onPostExecute: whether the data came from the local
 * fallback, an exception slot, and a status string that the task sets to "success" or "fail".
 */
package ru.dorberio.allosetia.afisha;

public class LoadAfishaResultHolder {
    private boolean oldData;
    private Exception exception;
    private String eMessage;

    public LoadAfishaResultHolder(boolean oldData, Exception exception, String eMessage) {
        this.oldData = oldData;
        this.exception = exception;
        this.eMessage = eMessage;
    }

    public boolean isDataOld() {
        return oldData;
    }

    public Exception getException() {
        return exception;
    }

    public String getEMessage() {
        return eMessage;
    }
}
