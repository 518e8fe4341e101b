package com.google.zxing.client.android.history;

public final class HistoryManager {
}
