package com.lorvivan.exportit.mediaserver;

/**
 * The HTTP server that serves the published media.
 */
public class HttpServer {
}
