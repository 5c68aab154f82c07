package com.obnovan.wzt.patient.newest.model;

/**
 * data of the /Im/ImUpFile reply (PicResInfo). The app reads none of its fields.
 */
public class PicUrl {
}
