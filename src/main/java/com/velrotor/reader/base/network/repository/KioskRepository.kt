package com.velrotor.reader.base.network.repository

/**
 * The kiosk's issues, from the content server.
 */
class KioskRepository
