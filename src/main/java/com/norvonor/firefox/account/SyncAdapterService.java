package com.norvonor.firefox.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncAdapterService extends Service {
	private static final Object syncLock = new Object();
	private SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		/*
		 * Необходимо блокировать инициализацию адаптера, во избежании
		 * ошибок, вызванных созданием двух и боле адаптеров с одинаковыми полями
		 * Данный блок выполняет роль критической секции.
		 */
		synchronized (syncLock) {
			// The adapter is created once per service instance; later calls keep the existing one.
			if (syncAdapter == null) {
				syncAdapter = new SyncAdapter(getApplicationContext(), true);
			}
		}
	}

	/**
	 * Обязательное для сервиса действие. Binder отослаеться системе для вызова процесса
	 * синхронизации.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Covers onBind running before any adapter exists; this path builds it without taking
		// syncLock.
		if (syncAdapter == null) {
			syncAdapter = new SyncAdapter(getApplicationContext(), true);
		}
		return syncAdapter.getSyncAdapterBinder();
	}
}
