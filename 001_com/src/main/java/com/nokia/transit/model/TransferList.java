package com.nokia.transit.model;

import java.util.Vector;

public final class TransferList {
    private Vector transfers = new Vector();

    public TransferList() {
    }

    /**
     * Keeps the caller's Vector itself, so changes through either reference are shared, and
     * duplicates already in it stay.
     */
    public TransferList(Vector transfers) {
        this.transfers = transfers;
    }

    /**
     * The transfer is dropped when one with the same start name, end name and mode is already
     * present.
     */
    public final void addTransfer(Transfer transfer) {
        int size = this.transfers.size();

        for(int i = 0; i < size; ++i) {
            if (transfer.equals(this.transfers.elementAt(i))) {
                return;
            }
        }

        this.transfers.addElement(transfer);
    }

    public final Transfer getTransfer(int index) {
        return index >= this.transfers.size() ? null : (Transfer)this.transfers.elementAt(index);
    }

    public final int getTransferCount() {
        return this.transfers.size();
    }

    /**
     * Removes only the first element equal to the argument.
     */
    public final void removeTransfer(Transfer transfer) {
        this.transfers.removeElement(transfer);
    }

    public final void clear() {
        this.transfers.removeAllElements();
    }

    // Bubble-sorts by relevance and keeps at most the ten lowest.
    public final void sortAndTrim() {
        Transfer[] sorted = new Transfer[this.transfers.size()];
        int size = this.transfers.size();

        for(int i = 0; i < size; ++i) {
            sorted[i] = this.getTransfer(i);
        }

        int length = sorted.length;

        // n passes of adjacent swaps fully sort the array; swapping only on strictly greater keeps
        // equal relevances in their original order.
        for(int pass = 0; pass < length; ++pass) {
            for(int i = 0; i < sorted.length - 1; ++i) {
                if (sorted[i].getRelevance() > sorted[i + 1].getRelevance()) {
                    Transfer swap = sorted[i];
                    sorted[i] = sorted[i + 1];
                    sorted[i + 1] = swap;
                }
            }
        }

        this.transfers.removeAllElements();

        int limit = Math.min(sorted.length, 10);

        // Re-adding goes through addTransfer, so equal transfers collapse and fewer than ten may
        // remain. For example, 15 distinct transfers leave the ten with the smallest relevances,
        // and an empty list stays empty.
        for(int i = 0; i < limit; ++i) {
            this.addTransfer(sorted[i]);
        }

    }
}
