package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.callback.WallpaperCallback;
import com.app.materialwallpaper.util.DeviceChecker;
import com.app.materialwallpaper.util.Material3ProgressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class to abstract and manage setting wallpaper functionality (Home, Lock, or Both screens).
 * Handles asynchronous image downloading, system intent execution, and progress display,
 * with a fallback to the system "Set as" intent when direct API access is bypassed or fails.
 */
public class SetWallpaperHelper {
    private static final String TAG = "SetWallpaperHelper";
    private static final long DISMISS_DELAY_MS = 500;
    private final int PROGRESS_RATE_MS = 20; // Rate for progress update

    private final Activity activity;
    private final WallpaperCallback callback;
    /**
     * One worker thread runs every wallpaper job in submission order, so the blocking waits in
     * waitUntilProgressReached never stall the main thread.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    // Shared by the worker thread and the main thread
    private volatile Material3ProgressDialog progressDialog;
    private Runnable progressUpdateRunnable;
    private Runnable dismissRunnable;

    private volatile int currentSimulatedProgress = 0;
    private volatile int targetProgress = 0;

    // --- Helper Methods ---

    private boolean isActivityAlive() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public SetWallpaperHelper(Activity activity, WallpaperCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Унифицированный метод для очистки всех ресурсов, динамически созданных helper'ом.
     */
    public void cleanup() {
        // 3. Очищаем Runnable из Handler'ов
        if (progressUpdateRunnable != null) {
            // Pending runnables are removed first so none of them runs against a dialog released
            // below.
            mainThreadHandler.removeCallbacks(progressUpdateRunnable);
            progressUpdateRunnable = null;
        }
        if (dismissRunnable != null) {
            mainThreadHandler.removeCallbacks(dismissRunnable);
            dismissRunnable = null;
        }

        // 2. Безопасно закрываем и удаляем ссылку на диалог
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // The dialog's window may already be gone during teardown, so any exception from
                // dismiss is logged instead of thrown.
                Log.e(TAG, "Error during cleanup dismiss (WindowLeaked?): " + e.getMessage());
            }
        }
        progressDialog = null;

        currentSimulatedProgress = 0;
        targetProgress = 0;
        // Interrupts a running job's waits, which no dialog will advance now, and ends the thread.
        executorService.shutdownNow();
    }

    // --- Public API for Setting Wallpapers ---

    public static final int TARGET_HOME = 1;
    public static final int TARGET_LOCK = 2;
    public static final int TARGET_BOTH = 3;


    public void setWallpaper(final int target, final String imageUrl) {
        // 1. Проверка состояния Activity
        if (!isActivityAlive()) return;

        showProgress(activity.getString(R.string.txt_applying_wallpaper));
        downloadBitmapWithGlide(imageUrl, target, getTargetName(target));
    }

    public void setBitmapWallpaper(final int target, final Bitmap bitmap) {
        if (!isActivityAlive()) return;

        showProgress(activity.getString(R.string.txt_applying_wallpaper));
        // The bitmap is ready at once: start the climb to 10 that the worker's first wait needs.
        mainThreadHandler.post(() -> startProgressSimulation(10, activity.getString(R.string.txt_preparing_image)));
        executeSetWallpaper(bitmap, target, getTargetName(target));
    }

    private String getTargetName(int target) {
        if (target == TARGET_HOME) return activity.getString(R.string.txt_set_as_home_screen);
        if (target == TARGET_LOCK) return activity.getString(R.string.txt_set_as_lock_screen);
        if (target == TARGET_BOTH) return activity.getString(R.string.txt_set_both_screen);
        // Unknown target values get this plain label.
        return "Wallpaper";
    }


    // --- Internal Logic and Helpers ---

    private void downloadBitmapWithGlide(final String imageUrl, final int target, final String targetName) {
        // Using the application context ties the request to the application's lifecycle rather
        // than the activity's.
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Glide delivers this callback on the main thread. The climb to 10 starts
                        // here, and the worker's first wait depends on it.
                        startProgressSimulation(10, activity.getString(R.string.txt_preparing_image));
                        executeSetWallpaper(resource, target, targetName);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        dismissProgress(true);
                        // A failed download closes the dialog at once, with no delayed dismiss.
                        mainThreadHandler.post(() -> callback.onWallpaperSetFailure("Failed to download image from URL."));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) { /* Do nothing */ }
                });
    }

    // --- Progress Dialog Logic ---

    private void showProgress(String message) {
        mainThreadHandler.post(() -> {
            if (isActivityAlive()) {

                // 1. Отменяем отложенный Dismiss, если пользователь запускает новую установку
                if (dismissRunnable != null) {
                    // Runs the pending delayed dismiss of a previous run now, so it closes that
                    // run's dialog and not the one created below.
                    mainThreadHandler.removeCallbacks(dismissRunnable);
                    dismissRunnable.run();
                }

                // 2. Создаем диалог
                progressDialog = new Material3ProgressDialog(activity, message);
                progressDialog.setCancelable(false);

                // 3. Финальная проверка состояния перед .show()
                if (isActivityAlive()) {
                    // Each new dialog starts its simulated progress from zero.
                    currentSimulatedProgress = 0;
                    targetProgress = 0;
                    progressDialog.show();
                }
            }
        });
    }

    private void dismissProgress() {
        dismissProgress(false);
    }

    private void dismissProgress(boolean immediate) {
        mainThreadHandler.post(() -> {
            // If no dialog is showing, the dismiss request is ignored.
            if (progressDialog != null && progressDialog.isShowing()) {

                // 1. Отменяем любой предыдущий отложенный Dismiss
                if (dismissRunnable != null) {
                    mainThreadHandler.removeCallbacks(dismissRunnable);
                    dismissRunnable = null;
                }

                // Failures and dead activities close the dialog now. A success waits
                // DISMISS_DELAY_MS so the final state stays visible.
                if (immediate || !isActivityAlive()) {
                    // Немедленное закрытие (для Failure/Cleanup или мертвых Activity)
                    cleanupDialogAndReference();
                } else {
                    // 2. Отложенное закрытие (для успешного завершения)
                    dismissRunnable = () -> {
                        cleanupDialogAndReference();
                        dismissRunnable = null;
                    };
                    // Ждем DISMISS_DELAY_MS перед закрытием
                    mainThreadHandler.postDelayed(dismissRunnable, DISMISS_DELAY_MS);
                }
            }
        });
    }

    /**
     * Закрывает диалог и обнуляет ссылку. Упрощает логику завершения.
     */
    private void cleanupDialogAndReference() {
        // The dialog is dismissed only while the activity is alive, but the reference is always
        // cleared.
        if (progressDialog != null && progressDialog.isShowing() && isActivityAlive()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Dismiss crash avoided: " + e.getMessage());
            }
        }
        progressDialog = null;
    }

    // --- Animated Progress Simulation ---

    private void startProgressSimulation(int finalProgress, String message) {
        // 1. Проверка состояния Activity
        if (!isActivityAlive()) return;

        // 2. [КРИТИЧЕСКАЯ ПРОВЕРКА] Проверяем, что диалог не null и не закрыт
        // A copy, since the main thread may clear the field before the posted update runs.
        Material3ProgressDialog dialog = progressDialog;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // Each tick reads this field, so a later call changes the destination of a climb that is
        // already running.
        targetProgress = finalProgress;

        // 3. Обновляем сообщение через пост
        mainThreadHandler.post(() -> {
            dialog.setMessage(message);
        });

        // 4. Управление Runnable'ом
        if (progressUpdateRunnable != null) {
            mainThreadHandler.removeCallbacks(progressUpdateRunnable);
        }

        progressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // 5. [КРИТИЧЕСКАЯ ПРОВЕРКА] Итоговая защита
                if (!isActivityAlive() || progressDialog == null || !progressDialog.isShowing()) {
                    return;
                }

                // Шаг к целевому прогрессу на единицу за такт
                if (currentSimulatedProgress < targetProgress) {
                    currentSimulatedProgress++;
                    mainThreadHandler.postDelayed(this, PROGRESS_RATE_MS);
                } else if (currentSimulatedProgress > targetProgress) {
                    currentSimulatedProgress--;
                    mainThreadHandler.postDelayed(this, PROGRESS_RATE_MS);
                } else {
                    progressUpdateRunnable = null;
                }
            }
        };
        // Запускаем новый Runnable
        mainThreadHandler.post(progressUpdateRunnable);
    }

    /**
     * Polls the counter that the main-thread runnable advances, blocking this worker for at most
     * 5000 ms. It only waits upward, so a target at or below the current value returns at once.
     * Going from 10 to 30 takes 20 ticks of 20 ms, about 400 ms.
     */
    private void waitUntilProgressReached(int target) {
        long start = System.currentTimeMillis();
        // The time cap ends the wait when the dialog closes and the counter stops moving.
        while (currentSimulatedProgress < target && System.currentTimeMillis() - start < 5000) {
            try {
                Thread.sleep(PROGRESS_RATE_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the executor can still see the interruption.
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    // --- Core Set Wallpaper Logic ---

    private void executeSetWallpaper(final Bitmap bitmap, final int target, final String targetName) {
        executorService.execute(() -> {

            // Devices with aggressive OEM customization go straight to the intent
            if (DeviceChecker.hasAggressiveOEMCustomization()) {
                Log.w(TAG, "Device detected as aggressive OEM. Bypassing setBitmap() and using Intent directly.");

                // Анимированный переход на 30%
                startProgressSimulation(30, activity.getString(R.string.txt_applying_to_system));
                waitUntilProgressReached(30);

                // Launch fallback immediately
                startSetWallpaperIntent(bitmap);
                return;
            }

            boolean launchFallback = false;
            try {

                waitUntilProgressReached(10);

                // Анимированный переход на 30%
                startProgressSimulation(30, activity.getString(R.string.txt_applying_to_system));

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

                waitUntilProgressReached(30);


                // Анимированный переход на 40% (активный процесс)
                startProgressSimulation(40, activity.getString(R.string.txt_processing));

                int result = 0; // 0 = failure, > 0 = success

                waitUntilProgressReached(40);

                // On API 24 and above, setBitmap returns a wallpaper id, and 0 means it failed.
                // Older releases return nothing, so success is assumed whenever no exception is
                // thrown, and the target is not consulted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Try the official API (setBitmap)
                    if (target == TARGET_HOME) {
                        result = wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                    } else if (target == TARGET_LOCK) {
                        result = wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                    } else {
                        // For both screens the home result is discarded, and only the lock-screen
                        // result decides whether the fallback runs. Any target value other than
                        // HOME or LOCK also takes this branch.
                        wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                        result = wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                    }
                } else {
                    wallpaperManager.setBitmap(bitmap);
                    mainThreadHandler.post(() -> Toast.makeText(activity, activity.getString(R.string.toast_old_android_warning), Toast.LENGTH_LONG).show());
                    result = 1;
                }

                // Анимированный переход на 80% (почти конец)
                startProgressSimulation(80, activity.getString(R.string.txt_finalizing));

                // Fallback trigger for when setBitmap fails (result = 0). The fallback reports the
                // outcome to the callback.
                if (result <= 0) {
                    launchFallback = true;
                    Log.e(TAG, "Failed to set wallpaper (Result: 0).");
                    return;
                }

                // Success
                waitUntilProgressReached(80);
                // The final climb to 100 and the success callback are posted together, so both run
                // on the main thread.
                mainThreadHandler.post(() -> {
                    startProgressSimulation(100, activity.getString(R.string.txt_success));
                    callback.onWallpaperSetSuccess();
                });

            } catch (IOException e) {
                launchFallback = true;
                Log.e(TAG, "Error setting wallpaper: " + e.getMessage());
            } catch (Exception e) {
                launchFallback = true;
                Log.e(TAG, "An unexpected error occurred: " + e.getMessage());
            } finally {
                if (launchFallback) {
                    // Direct setting failed: hand the image to the system intent
                    startProgressSimulation(80, activity.getString(R.string.txt_launching_fallback));
                    waitUntilProgressReached(80);
                    startSetWallpaperIntent(bitmap);
                } else {
                    // Waits for whichever target was set last, which is 80 or 100 depending on
                    // whether the posted success block has already run. It uses 100 only when no
                    // target was set.
                    int dismissTarget = targetProgress > 0 ? targetProgress : 100;
                    waitUntilProgressReached(dismissTarget);
                    dismissProgress();
                }
            }
        });
    }

    private Uri saveBitmapToCache(Bitmap bitmap) throws IOException {
        // A null return tells the caller to report failure without writing a file.
        if (!isActivityAlive()) return null; // Проверяем активность

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        File externalFilesDir = activity.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            throw new IOException("External Files directory is unavailable.");
        }

        File imagesFolder = new File(externalFilesDir, "images");
        imagesFolder.mkdirs();

        // The fixed file name means each call overwrites the previous image. JPEG has no alpha
        // channel, so transparency is lost.
        File file = new File(imagesFolder, "temp_wallpaper.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
            out.flush();
        }

        // This authority must match a FileProvider declared for this package, and the file path
        // must be one that provider covers. Otherwise getUriForFile throws
        // IllegalArgumentException, which is caught in startSetWallpaperIntent.
        String authority = activity.getPackageName() + ".provider";
        return FileProvider.getUriForFile(activity, authority, file);
    }

    private void startSetWallpaperIntent(Bitmap bitmap) {
        mainThreadHandler.post(() -> {
            try {
                // Сохраняем Bitmap в кэш и получаем Uri
                Uri imageUri = saveBitmapToCache(bitmap);

                if (imageUri == null) {
                    callback.onWallpaperSetFailure("Failed to create temporary URI for fallback.");
                    return;
                }

                Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setWallpaperIntent.setDataAndType(imageUri, "image/*");
                // Разрешаем другим приложениям, открытым через интент, доступ к Uri
                setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Тип MIME
                setWallpaperIntent.putExtra("mimeType", "image/*");

                // Запускаем системный интерфейс
                activity.startActivity(Intent.createChooser(setWallpaperIntent, "Set Wallpaper With"));
                // Success is reported once the chooser opens, not when a wallpaper is actually
                // applied.
                callback.onWallpaperSetSuccess();

            } catch (Exception e) {
                callback.onWallpaperSetFailure("Fallback Intent failed: " + e.getMessage());
            } finally {
                // The dialog closes immediately whether the launch succeeded or failed.
                dismissProgress(true);
            }
        });
    }

    private void cleanupTempFile() {
        File externalFilesDir = activity.getExternalFilesDir(null);
        if (externalFilesDir != null) {
            // This path must stay the same as the one written in saveBitmapToCache.
            File file = new File(new File(externalFilesDir, "images"), "temp_wallpaper.jpg");
            if (file.exists()) {
                file.delete();
                Log.d(TAG, "Temporary file deleted successfully.");
            }
        }
    }
}
