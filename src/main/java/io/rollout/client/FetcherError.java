package io.rollout.client;

/**
 * Why a configuration fetch failed.
 */
public enum FetcherError {
    Unknown,
    NetworkError,
    CorruptedJson,
    SignatureVerificationError
}
