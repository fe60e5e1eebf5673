/*
 * Stand-in for Tencent Midas billing, which no registry serves: only what this project calls.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
