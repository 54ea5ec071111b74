/*
 * Shows a full-screen dialog where the user reports a car's condition on three pages: description
 * switches, a gallery of up to 5 damage photos, and a free-text comment. Every switch change and
 * comment edit is forwarded to CarReportPresenter, and the presenter answers through the
 * CarReportView methods that refresh the photo list, the button label and the empty-gallery
 * message. Taking a photo runs in two steps that share the static mOutputFileUri: takePicture
 * chooses the target file and launches a chooser, and onActivityResult passes the resulting Uri to
 * the presenter. The page views must be built in a fixed order in onViewCreated, because the
 * description page looks up the comment field on the comment page.
 */
package online.lanvavex.app.presentation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment;
import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.R;
import online.lanvavex.app.RateSelector.RateSelectDialogFragment;
import online.lanvavex.app.data.ObjectInspect;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.CarReportPresenter;
import online.lanvavex.app.presentation.view.CarReportView;
import online.lanvavex.app.utils.ImageUtils;
import online.lanvavex.app.utils.KotlinUtils;

public class CarReportDialogFragment extends LanvaVexMvpAppCompatDialogFragment implements CarReportView {

    private ViewPager mReportViewPager;
    private Button mTakePhotoButton;
    private View mPageComment;
    private View mPageDescription;
    private View mPageGallery;
    private RecyclerView mDamagePhotosRecyclerView;
    private ImageView mNoPhotosMessage;
    private EditText mComment;
    private PhotoRecyclerViewAdapter mDamagesPhotoRecyclerViewAdapter;
    /**
     * Set through setDelegate and called by the close button and by onCancel, so it must be
     * assigned before the dialog can be closed.
     */
    private RateSelectDialogFragment.RateSelectCallback mDelegate;
    private Observable<ObjectInspect> observable = null;
    private TextView timerInspect = null;
    private CompositeDisposable viewCreatedDisposable = new CompositeDisposable();

    public interface RemovePhotoCallback {
        void removePhoto(int position);
        void takePhoto();
    }

    public interface CarReportInteractionListener {
        void setCarProblems(CarCondition carCondition, List<Uri> imageUris);
    }

    /**
     * Both request codes are 0, but one is checked only in onActivityResult and the other only in
     * onRequestPermissionsResult, which are separate callbacks.
     */
    private final static int REQUEST_IMAGE_CAPTURE = 0;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 0;

    /**
     * Static, so the capture target outlives this fragment instance; takePicture writes it before
     * launching the camera, and onActivityResult reads it when the result carries no data Uri.
     */
    private static Uri mOutputFileUri;

    /**
     * Package-private so the presenter binder can assign it; it stays null until binding, and
     * every listener below dereferences it.
     */
    CarReportPresenter mCarReportPresenter;

    public void setDelegate(RateSelectDialogFragment.RateSelectCallback delegate){
        mDelegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Factory the binder calls through providePresenter; the presenter comes from the car report
     * component held by Injector.
     */
    CarReportPresenter provideCarReportPresenter() {
        return Injector
                .getInstance()
                .provideCarReportComponent()
                .getCarReportPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null) {
            // The full-screen size is applied here, again in onViewCreated, and again in onResume,
            // where requireDialog throws if there is no dialog.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return inflater.inflate(R.layout.car_report_fragment, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mReportViewPager = view.findViewById(R.id.view_pager);
        ReportPageAdapter reportPageAdapter = new ReportPageAdapter(getContext());
        mReportViewPager.setAdapter(reportPageAdapter);
        // Page 0 is the description page, as mapped in ReportPageAdapter.instantiateItem.
        mReportViewPager.setCurrentItem(0);
        mReportViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the gallery, which sits next to the comment page at position 2, so
                // the keyboard opened for the comment is hidden when the user moves to the photos.
                if(position == 1) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The order matters: initDescriptionPage reads mComment from mPageComment, which would
        // still be null if initCommentPage ran later.
        initCommentPage();
        initDescriptionPage();
        initGalleryPage();

        // This id comes from ru.maturcar.app.R, not from the online.lanvavex.app R used elsewhere.
        timerInspect  = view.findViewById(ru.maturcar.app.R.id.timerInspect);
        timerInspect.setVisibility(View.VISIBLE);
        // observable starts as null, and no setter for it appears here. Subscribing is skipped
        // while it is unassigned. The subscription is cleared in onDestroyView.
        if (observable != null) viewCreatedDisposable.add(observable.subscribe( inspect -> {
            if (timerInspect == null || getView()==null) return;
            // Only type 0 shows the countdown text, and any other type hides the timer; the count
            // picks the string form, for example total 1 uses inspect_lost_timer_1, total 3 uses
            // inspect_lost_timer_4, and 0 or 7 use inspect_lost_timer.
            if (inspect.getType()==0) {
                if (inspect.getTotal() == 1){
                    timerInspect.setText(String.format(getString(R.string.inspect_lost_timer_1), String.valueOf(inspect.getTotal()) ));
                } else if (inspect.getTotal() > 1 && inspect.getTotal()<5 ){
                    timerInspect.setText(String.format(getString(R.string.inspect_lost_timer_4), String.valueOf(inspect.getTotal())));
                } else {
                    timerInspect.setText(String.format(getString(R.string.inspect_lost_timer), String.valueOf(inspect.getTotal())));
                }
            } else {
                timerInspect.setVisibility(View.GONE);
            }
        }));

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The tabs take their labels from ReportPageAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mReportViewPager);

        view.findViewById(R.id.close_button).setOnClickListener(v -> {
            // Closing notifies the rate delegate before dismissing; the report and cancel buttons
            // below go through the presenter instead.
            mDelegate.onCLoseRate();
            dismiss();
        });
        view.findViewById(R.id.report_button).setOnClickListener(v -> {
            mCarReportPresenter.onReportCarProblemsClick();
            dismiss();
        });
        view.findViewById(ru.maturcar.app.R.id.cancelButton).setOnClickListener(v -> {
            mCarReportPresenter.reportCancelCarProblems();
            dismiss();
        });


    }

    private void initDescriptionPage() {
        // Inflated without attaching; ReportPageAdapter adds the view to the pager when the page
        // is instantiated.
        mPageDescription = LayoutInflater.from(getContext()).inflate(R.layout.car_report_page_description, mReportViewPager, false);

        SwitchCompat bodyIsDamagedSwitch = mPageDescription.findViewById(R.id.body_is_damaged_switch);
        // Each switch sends only later changes; no starting value is pushed to the presenter here.
        bodyIsDamagedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCarReportPresenter.onIsCarBodyDamagedChange(isChecked);
        });

        SwitchCompat isDirtySwitch = mPageDescription.findViewById(R.id.dirty_switch);
        isDirtySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCarReportPresenter.onCarIsDirtyChange(isChecked);
        });

        SwitchCompat tireIsFlatSwitch = mPageDescription.findViewById(R.id.tire_is_flat_switch);
        tireIsFlatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCarReportPresenter.onTireIsFlatChange(isChecked);
        });

        SwitchCompat brokenWindowSwitch = mPageDescription.findViewById(R.id.broken_window_switch);
        brokenWindowSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCarReportPresenter.onIsBrokenWindowChange(isChecked);
        });

        mComment = mPageComment.findViewById(R.id.comment_text);
        mComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends the whole current text, so the presenter always holds the
                // latest comment.
                mCarReportPresenter.onCommentChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initGalleryPage() {
        mPageGallery = LayoutInflater.from(getContext()).inflate(R.layout.car_report_page_gallery, mReportViewPager, false);
        mDamagePhotosRecyclerView = mPageGallery.findViewById(R.id.photo_recycler);
        mDamagesPhotoRecyclerViewAdapter = new PhotoRecyclerViewAdapter(new ArrayList<>());
        // Called by the adapter after a photo is removed; it refreshes the count label and turns
        // the button back on once the count falls below the limit of 5 that updatePhotosList
        // enforces.
        mDamagesPhotoRecyclerViewAdapter.removePhotoCallback = new RemovePhotoCallback() {
            @Override
            public void removePhoto(int position) {
                // Scrolls to the item before the removed one, for example removing position 3
                // scrolls to 2; removing position 0 leaves the scroll as it is.
                if(position>0) {
                    mDamagePhotosRecyclerView.scrollToPosition(position - 1);
                }
                mTakePhotoButton.setText(getString(R.string.take_photo_of_damages)
                        + " (" + mCarReportPresenter.getImageCount() + " из 5)");
                if (mCarReportPresenter.getImageCount()<5){
                    mTakePhotoButton.setEnabled(true);
                }
            }

            @Override
            public void takePhoto() {

            }
        };
        mDamagePhotosRecyclerView.setAdapter(mDamagesPhotoRecyclerViewAdapter);
        mNoPhotosMessage = mPageGallery.findViewById(R.id.no_photo_message);

        mTakePhotoButton = mPageGallery.findViewById(R.id.take_photo_button);
        // Tapping the empty-gallery image starts a capture too, the same as the button.
        mNoPhotosMessage.setOnClickListener(v -> takePicture());
        // The label starts at a count of 0; updatePhotosList and removePhoto later rewrite it with
        // the presenter's count.
        mTakePhotoButton.setText(getString(R.string.take_photo_of_damages)+" (0 из 5)");

        mTakePhotoButton.setOnClickListener(v -> takePicture());
    }

    private void initCommentPage() {
        mPageComment = LayoutInflater.from(getContext()).inflate(R.layout.car_report_page_comment, mReportViewPager, false);
    }


    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = requireDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The presenter is notified on every resume, not only the first.
        mCarReportPresenter.onAttach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement CarReportInteractionListener fails at once
        // with a RuntimeException.
        if (!(context instanceof CarReportInteractionListener)) {
            throw new RuntimeException("Parent activity must implement CarReportInteractionListener");
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancelling with back or a tap outside notifies the delegate, just as the close button
        // does.
        mDelegate.onCLoseRate();
        super.onCancel(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {

                final boolean isCamera;
                // With no data Uri the result came from the camera, which wrote to EXTRA_OUTPUT; a
                // data Uri with no action is treated as a picked image, and an action equal to
                // ACTION_IMAGE_CAPTURE is treated as the camera.
                if (data == null || data.getData() == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                final Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = mOutputFileUri;

                } else {
                    selectedImageUri = data.getData();
                }
                // The presenter gets either the prepared capture file or the Uri chosen by the
                // user.
                mCarReportPresenter.onPictureTaken(selectedImageUri);
            } else {
                // Other request codes, and any result that is not RESULT_OK, fall through to the
                // superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked; when it is granted for the storage request, the
        // capture is started again.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_WRITE_STORAGE_PERMISSION) {
                takePicture();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setUpPhotoList(final List<Uri> uriList) {

        // Replaces the adapter's list reference and rebinds every row; setDataSet on its own does
        // not notify.
        mDamagesPhotoRecyclerViewAdapter.setDataSet(uriList);
        mDamagesPhotoRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void updatePhotosList(final int position) {
        // Animates the insert at the given index, then scrolls to the item before it when there is
        // one.
        mDamagesPhotoRecyclerViewAdapter.notifyItemInserted(position);
        if(position>0) {
            mDamagePhotosRecyclerView.scrollToPosition(position - 1);
        }
        mTakePhotoButton.setText(getString(R.string.take_photo_of_damages)
                + " (" + mCarReportPresenter.getImageCount() + " из 5)");

        // The button is turned off only when the count is exactly 5; takePicture uses the same
        // equality test.
        if(mCarReportPresenter.getImageCount() == 5){
            mTakePhotoButton.setEnabled(false);
        }
    }

    @Override
    public void showNoPhotosMessage(final boolean isVisible) {

        // GONE, rather than INVISIBLE, releases the image's layout space while photos are shown.
        if (isVisible) {
            mNoPhotosMessage.setVisibility(View.VISIBLE);
        } else {
            mNoPhotosMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void reportCarProblems(final CarCondition carCondition) {
    }

    @Override
    public void reportCancelCarProblems(final CarCondition carCondition) {
    }

    /**
     * Serves the three page views built in onViewCreated instead of inflating new ones; the fixed
     * page count of 3 must match the cases below.
     */
    private class ReportPageAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        int pages = 3;

        ReportPageAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pages;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // The order of the cases sets the tab order: description, gallery, comment.
            switch (position) {
                case 0:
                    container.addView(mPageDescription);
                    return mPageDescription;
                case 1:
                    container.addView(mPageGallery);
                    return mPageGallery;
                case 2:
                    container.addView(mPageComment);
                    return mPageComment;
                default:
                    // Cannot be reached while getCount returns 3.
                    throw new IllegalStateException(this.getClass().getSimpleName() + "Unexpected page position");
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles must stay in the same order as the views in instantiateItem.
            switch (position) {
                case 0:
                    return getString(R.string.car_report_description_page_title);
                case 1:
                    return getString(R.string.car_report_gallery_page_title);
                case 2:
                    return getString(R.string.car_report_comment_page_title);
                default:
                    throw new IllegalStateException(this.getClass().getSimpleName() + "Unexpected page position");
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaching the view is required so that instantiateItem can add the same view again
            // later; a view that still has a parent cannot be added to another.
            container.removeView((View) object);
        }


    }

    /**
     * Static, so it holds no reference to the fragment; it talks back only through
     * removePhotoCallback.
     */
    public static class PhotoRecyclerViewAdapter extends RecyclerView.Adapter<PhotoRecyclerViewAdapter.PhotoViewHolder> {

        /**
         * Must be set before any delete button is tapped, because deleteItem calls it without a
         * null check.
         */
        public RemovePhotoCallback removePhotoCallback;
        List<Uri> mDamagePhotos;

        public static class PhotoViewHolder extends RecyclerView.ViewHolder {

            ImageView mImageView;
            ImageView mImageRemovePhoto;

            PhotoViewHolder(View v) {
                super(v);
                mImageView = v.findViewById(R.id.imageViewPhoto);
                mImageRemovePhoto = v.findViewById(R.id.button_delete_photo);
            }
        }

        public PhotoRecyclerViewAdapter(List<Uri> imagePath) {
            mDamagePhotos = imagePath;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.car_damages_gallery_photo_item, parent, false);

            return new PhotoViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            Uri path = mDamagePhotos.get(position);
            // Glide loads the image asynchronously into the row's view.
            Glide.with(holder.mImageView).load(path).into(holder.mImageView);
            // the delete button's tag carries the item position offset by 1200
            holder.mImageRemovePhoto.setTag(position + 1200);
            holder.mImageRemovePhoto.setOnClickListener(v -> {

                // Recovers the position bound at bind time, for example tag 1202 gives
                // deleteItem(2).
                deleteItem(((int) v.getTag()) - 1200);

            });
        }

        private void deleteItem(final int adapterPosition) {
            // Removing shifts every later item down one index, so their stored tags are now out of
            // date.
            mDamagePhotos.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
            // Rebinding from the removed index refreshes the later rows' tags; for example,
            // removing index 1 from four photos rebinds from 1 with a count of 3.
            notifyItemRangeChanged(adapterPosition, mDamagePhotos.size());
            // The fragment is told only after the list and the notifications are updated, so
            // counts read inside the callback reflect the removal.
            removePhotoCallback.removePhoto(adapterPosition);
        }

        @Override
        public int getItemCount() {
            return mDamagePhotos.size();
        }


        /**
         * Only swaps the reference; the caller must notify the adapter, as setUpPhotoList does.
         */
        public void setDataSet(List<Uri> dataSet) {
            mDamagePhotos = dataSet;
        }

    }

    private void takePicture() {
        // At the limit of 5, an alert is shown and no capture is started.
        if(mCarReportPresenter.getImageCount() == 5){
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setMessage(getString(R.string.count_image_photo_rent));
            builder.setPositiveButton("OK",null);
            builder.create().show();

            return;
        }

        final File file;
        try {
            file =
                    Injector.getInstance().provideApplicationComponent().getImageUtils().createFile(ImageUtils.FileType.JPEG).getAbsoluteFile();
            // From Android N on, file Uris cannot be handed to other apps, so a FileProvider
            // content Uri is used there and a plain file Uri is used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mOutputFileUri = KotlinUtils.INSTANCE.getFileProviderUri(file);
            } else {
                mOutputFileUri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            // A failure to create the file is reported only with a short toast.
            Toast.makeText(getContext(), "Error occurred while creating the File", Toast.LENGTH_SHORT).show();
        }
        Intent getImageByCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size image to this Uri, which is why onActivityResult
        // receives no data Uri for camera captures.
        getImageByCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);

        // The chooser lets the user pick which app handles the capture; the request code sends the
        // result back to onActivityResult.
        startActivityForResult(Intent.createChooser(getImageByCameraIntent, getString(R.string.pick_photo_intent_title)), REQUEST_IMAGE_CAPTURE);

    }

    @Override
    public void onDestroyView() {
        // clear disposes the timer subscription before the views go away but keeps the container
        // usable, so a later onViewCreated can add to it again.
        viewCreatedDisposable.clear();
        super.onDestroyView();
    }
}
