/*
 * Runs the picking screen that MediaPickerActivity hosts: it reads its config from the arguments,
 * hands its views to the presenter, and ends the activity with RESULT_OK and the picked MediaInfo
 * list, or RESULT_CANCELED from goBack. Cropping a confirmed image or taking a camera shot goes
 * through other activities. onActivityResult tells their results apart by request code and uses
 * the output files kept in fields between request and answer. Image and video previews stack as
 * child fragments, and the activity's key listener lets back close them before the activity does.
 */
package com.alvilia.ubabe.core.mediapicker.feature.main.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.media.callback.KeyListenerHolder;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;
import com.alvilia.ubabe.core.mediapicker.data.bean.MediaItem;
import com.alvilia.ubabe.core.mediapicker.data.config.MediaPickerConfig;
import com.alvilia.ubabe.core.mediapicker.feature.preview.audio.PreviewAudioDialogFragment;
import com.alvilia.ubabe.core.mediapicker.feature.preview.image.PreviewImageFragment;
import com.alvilia.ubabe.core.mediapicker.feature.preview.video.preview.PreviewVideoFragment;
import com.alvilia.ubabe.core.mediapicker.ui.fragment.BasePresenterFragment;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.core.picker.constants.PickerExtras;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import platform.photo.gallery3d.filtershow.crop.CropActivity;

/**
 * 媒体选择的宫格界面：文件夹筛选、选择、预览、拍照与裁剪，确认后以EXTRA_picked_media_list返回所选媒体
 */
public class MediaPickerFragment extends BasePresenterFragment<MediaPickerContract.MediaPickerView<MediaPickerContract.Presenter>, MediaPickerContract.Presenter>
        implements MediaPickerContract.MediaPickerView<MediaPickerContract.Presenter>, KeyListenerHolder.KeyListener {
    /**
     * Request codes that tell onActivityResult whether a camera or a crop result came back.
     */
    private static final int REQUEST_CAPTURE = 101;
    private static final int REQUEST_CROP = 102;

    private MediaPickerConfig config;
    private RecyclerView recyclerView;
    private TextView confirmView;
    private View loadingView;
    /** 拍照或录像的输出文件 */
    private File captureFile;
    /**
     * Set by startCapture and read when the capture returns. It picks the returned media type and
     * decides whether an image goes on to crop.
     */
    private boolean captureIsImage;
    /** 裁剪的输出文件 */
    private File cropFile;

    /**
     * The config travels in the arguments bundle, so it is there again when the system re-creates
     * the fragment.
     */
    public static MediaPickerFragment newInstance(MediaPickerConfig config) {
        MediaPickerFragment fragment = new MediaPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(PickerExtras.EXTRA_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MediaPickerContract.Presenter createPresenter() {
        // Missing arguments hand a null config to the presenter. The field is then read back from
        // the presenter, so the fragment uses the same config object the presenter holds.
        config = getArguments() == null ? null : getArguments().getParcelable(PickerExtras.EXTRA_CONFIG);
        MediaPickerPresenter mediaPickerPresenter = new MediaPickerPresenter(config);
        config = mediaPickerPresenter.config;
        return mediaPickerPresenter;
    }

    @Override
    public void bindPresenter(@NonNull MediaPickerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an activity that is a KeyListenerHolder forwards keys here; elsewhere this fragment
        // isn't registered and back presses go to the activity as usual.
        if (getActivity() instanceof KeyListenerHolder) {
            ((KeyListenerHolder) getActivity()).setKeyListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mp_fragment_media_picker, container, false);
        rootView.setBackgroundColor(config.getTheme().getBackgroundColor());
        final Toolbar toolbar = rootView.findViewById(R.id.tb_mp_media_picker);
        final TextView bucketView = rootView.findViewById(R.id.tv_mp_media_picker_bucket);
        recyclerView = rootView.findViewById(R.id.rv_mp_media_picker_list);
        confirmView = rootView.findViewById(R.id.tv_mp_media_picker_confirm);
        loadingView = rootView.findViewById(R.id.pb_mp_media_picker_loading);

        presenter.setupToolbar(getActivity(), toolbar);
        bucketView.setTextColor(config.getTheme().getTextColor());
        bucketView.setText(presenter.getBucketTitle(getContext()));
        presenter.setIndicator(bucketView, config.getTheme().getDownIcon());
        bucketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the open flag is kept on the view whose selection the dismiss paths reset
                presenter.showBucketPopup(v.getContext(), bucketView, bucketView, toolbar, recyclerView);
            }
        });
        // Nothing is checked yet, so the button starts in its empty state with the config's
        // maximum.
        presenter.updateConfirmButton(false, 0, config.getMaxCount(), new WeakReference<>(confirmView));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // confirm() and the count observer read this adapter back from the list and cast it to
        // MediaAdapter, so the presenter must set one of that type.
        presenter.bindRecyclerView(recyclerView, confirmView);
        // a check in a preview changes the shared items; the grid and its count follow
        ViewModelProviders.of(this).get(SelectionViewModel.class).getSelectedCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                MediaAdapter adapter = (MediaAdapter) recyclerView.getAdapter();
                if (adapter != null && presenter != null) {
                    // The count comes from the adapter, which reconciles its items first, not from
                    // the LiveData value. It therefore matches what confirm() would return.
                    int count = adapter.getSelectedMedia().size();
                    presenter.updateConfirmButton(count > 0, count, config.getMaxCount(), new WeakReference<>(confirmView));
                    // Redraws every cell so check marks changed outside the grid show up.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }

    /**
     * Returns early with no adapter or an empty selection, so a tap with nothing checked leaves
     * the screen open.
     */
    private void confirm() {
        MediaAdapter adapter = (MediaAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        ArrayList<MediaInfo> picked = adapter.getSelectedMedia();
        if (picked.isEmpty()) {
            return;
        }
        // Crop applies only when the first pick is an image. For example, with three images
        // selected the first is cropped and the result holds just the cropped file. A first pick
        // of another type returns the whole selection uncropped.
        if (config.isEnableCrop() && picked.get(0).getMediaType() == MediaType.TYPE_IMAGE) {
            startCrop(new File(picked.get(0).getFolder()));
        } else {
            finishWith(picked);
        }
    }

    /**
     * Without an attached activity the result is dropped.
     */
    private void finishWith(ArrayList<MediaInfo> picked) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PickerExtras.EXTRA_PICKED_MEDIA_LIST, picked));
            activity.finish();
        }
    }

    /**
     * Wraps one produced file as a single-item result. Path and folder both get its absolute path,
     * and size and time are read from the file at the moment of the call.
     */
    private void finishWith(File file, MediaType mediaType) {
        ArrayList<MediaInfo> picked = new ArrayList<>();
        picked.add(new MediaInfo.Builder().withPath(file.getAbsolutePath()).withFolder(file.getAbsolutePath())
                .withName(file.getName()).withSize(file.length()).withDateModified(file.lastModified())
                .withMediaType(mediaType).build());
        finishWith(picked);
    }

    /**
     * Crops the image on the app's crop screen into a new file, which is then returned.
     */
    private void startCrop(File source) {
        // The timestamp in the name keeps each crop from overwriting an earlier one in the
        // external cache folder.
        cropFile = new File(getActivity().getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(getActivity(), CropActivity.class);
        intent.setDataAndType(Uri.fromFile(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the grid open with its selection as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CROP && cropFile != null) {
            finishWith(cropFile, MediaType.TYPE_IMAGE);
        } else if (requestCode == REQUEST_CAPTURE && captureFile != null) {
            // An image shot with crop enabled goes through startCrop, and a second result with
            // REQUEST_CROP then finishes the flow. Video is returned as shot.
            if (captureIsImage && config.isEnableCrop()) {
                startCrop(captureFile);
            } else {
                finishWith(captureFile, captureIsImage ? MediaType.TYPE_IMAGE : MediaType.TYPE_VIDEO);
            }
        }
    }

    @Override
    public void goBack() {
        // RESULT_CANCELED with no data tells the caller nothing was picked.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public void startCapture(boolean isImage) {
        captureIsImage = isImage;
        // Images go to the app's pictures folder and video to its movies folder, named like
        // IMG_<millis>.jpg or VID_<millis>.mp4. The camera app writes into this file.
        File dir = getActivity().getExternalFilesDir(isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        captureFile = new File(dir, (isImage ? "IMG_" : "VID_") + System.currentTimeMillis() + (isImage ? ".jpg" : ".mp4"));
        // Reset the VM policy so a file:// Uri can be handed to the camera app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(isImage ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void showPreview(List<MediaItem> list, int position, MediaType mediaType) {
        Fragment preview;
        // Audio plays in a dialog instead of the preview container and is not on the child back
        // stack. An out-of-range position shows nothing.
        if (mediaType == MediaType.TYPE_AUDIO) {
            if (position >= 0 && position < list.size()) {
                PreviewAudioDialogFragment.newInstance(list.get(position).getInfo()).show(getChildFragmentManager(), null);
            }
            return;
        } else if (mediaType == MediaType.TYPE_VIDEO) {
            preview = PreviewVideoFragment.newInstance(list, position);
        } else {
            preview = PreviewImageFragment.newInstance(list, position);
        }
        // Video and image previews cover the grid in its preview container and go on the child
        // back stack, which is what onKey pops.
        getChildFragmentManager().beginTransaction().add(R.id.fl_mp_media_picker_preview, preview)
                .addToBackStack(null).commit();
    }

    @Override
    public void hideLoading() {
        // Guards calls made before onCreateView has set the view.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes an open preview; a player shown over the activity is closed by the activity.
     */
    @Override
    public boolean onKey(KeyEvent event) {
        // When the parent manager has entries of its own, or no preview is open, returning false
        // lets the activity handle back.
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() == 0
                && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
