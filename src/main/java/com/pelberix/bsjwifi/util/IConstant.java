package com.pelberix.bsjwifi.util;

/** SKELETON (bsj-player owns it). */
public interface IConstant {
}
