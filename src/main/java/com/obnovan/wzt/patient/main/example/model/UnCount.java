package com.obnovan.wzt.patient.main.example.model;

/**
 * Unread-count entry held by ReplyAdapter.
 */
public class UnCount {
}
