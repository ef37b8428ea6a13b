/*
 * Shows one row per audio file path in a RecyclerView: the file name, a minutes:seconds duration
 * read through MediaPlayer, and a size in KB or MB. Tapping a row opens a preview screen for that
 * path. Tapping the row's expand area opens a menu dialog whose delete, rename and share actions
 * each act on the path at the position captured when the row was bound. Delete goes through a
 * yes/no dialog and rename through a name dialog; both then ask MyWorkActivity to refresh the
 * audio list rather than editing the adapter's list here.
 */
package mobi.oblenex.compressor.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.oblenex.compressor.AudioPreviewActivity;
import mobi.oblenex.compressor.MyWorkActivity;
import mobi.oblenex.compressor.R;
import mobi.oblenex.compressor.eu_consent_Class;

public class MyWorkAudioAdapter extends RecyclerView.Adapter<MyWorkAudioAdapter.ItemViewHolder> {

    /**
     * Each entry is a full file path. The constructor replaces this initial empty list with the
     * caller's list.
     */
    ArrayList<String> array_string_mywork = new ArrayList<>();
    Context context;
    /**
     * Overwritten on every bind; it only carries the current row's byte count into the size text.
     */
    private long mOriginSizeFile;
    /**
     * Overwritten on every bind, so after a scroll it holds the name of whichever row was bound
     * last, not of any particular row.
     */
    String filename;

    public MyWorkAudioAdapter(Context context, ArrayList<String> array_string_mywork) {
        this.context = context;
        this.array_string_mywork = array_string_mywork;


    }

    @Override
    public int getItemCount() {
        return array_string_mywork.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mywork_audio, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Keeps everything after the last slash. A path with no slash gives lastIndexOf -1, so the
        // whole string is kept.
        filename = array_string_mywork.get(position).substring(array_string_mywork.get(position).lastIndexOf("/") + 1);

        holder.tvname.setText(filename);

        // Duration is measured synchronously while binding, by opening the file with MediaPlayer.
        // A file that cannot be opened yields 0 and shows as "00:00".
        Uri uri = Uri.parse(array_string_mywork.get(position));
        long duration = getDuration(uri);

        holder.fileduration.setText("DURATION - " + formatTimeUnit(duration));

        File file = new File(array_string_mywork.get(position));
        mOriginSizeFile = file.length();
        // Divisors are 1024 and the switch to MB happens at 1024 KB: 5,242,880 bytes is 5120 KB
        // and shows as 5 MB, while up to 1023 KB stay in KB.
        long fileSizeInKB = mOriginSizeFile / 1024;
        if (fileSizeInKB >= 1024) {
            long fileSizeInMB = fileSizeInKB / 1024;
            holder.tv_size.setText(String.format("%s %s",
                    fileSizeInMB, context.getString(R.string.megabyte)));
        } else {
            holder.tv_size.setText(String.format("%s %s",
                    fileSizeInKB, context.getString(R.string.kilobyte)));

        }

        // This listener and every nested one capture this bind's position, so each action reads
        // the list entry at that index at the moment it is clicked.
        holder.rl_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog1 = new Dialog(context);
                // A transparent window background lets the layout's own shape show, and
                // FEATURE_NO_TITLE must be requested before setContentView.
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.dialog_ringtone);
                TextView tvName = dialog1.findViewById(R.id.tvname);
                TextView tvDelete = dialog1.findViewById(R.id.tvdelete);
                TextView tvRename = dialog1.findViewById(R.id.tvrename);
                TextView tvShare = dialog1.findViewById(R.id.tvshare);


                // Closes the menu first, then asks for confirmation in a separate dialog.
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        final Dialog dialog_delete = new Dialog(context, R.style.TransparentBackground);
                        dialog_delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_delete.setContentView(R.layout.dialog_msg);
                        TextView tvDialog = dialog_delete.findViewById(R.id.tv_dialog);
                        RelativeLayout rltv_btn_yes = dialog_delete.findViewById(R.id.rltv_btn_yes);
                        RelativeLayout rltv_btn_no = dialog_delete.findViewById(R.id.rltv_btn_no);
                        tvDialog.setText("Are you sure want to Delete ?");

                        rltv_btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File file = new File(array_string_mywork.get(position));
                                // A failed delete only shows a toast. The refresh and dismiss
                                // below still run either way.
                                if (!file.delete()) {
                                    eu_consent_Class.ShowErrorToast(context, "Can't delete audio!");
                                }
                                MyWorkActivity.refresh_audio(context);
                                dialog_delete.dismiss();
                            }
                        });
                        rltv_btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_delete.dismiss();
                            }
                        });
                        dialog_delete.show();
                    }
                });


                tvRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        final Dialog dialog_rename = new Dialog(context);
                        dialog_rename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_rename.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Not cancelable, so a back press or an outside tap won't close it. Only
                        // Cancel or a successful rename closes it.
                        dialog_rename.setCancelable(false);
                        dialog_rename.setContentView(R.layout.dialog_rename);
                        TextView tvName = dialog_rename.findViewById(R.id.tv_name);
                        final TextView tv_error_message = dialog_rename.findViewById(R.id.tv_error_msg);
                        final TextView tvOk = dialog_rename.findViewById(R.id.tv_ok);
                        final TextView tvCancel = dialog_rename.findViewById(R.id.tv_cancel);
                        final EditText txt_rename_file_name = dialog_rename.findViewById(R.id.txt_rename);
                        // The extension keeps its dot and is taken from the last dot in the whole
                        // path, e.g. "/x/song.mp3" gives ".mp3". It is reused for both the clash
                        // check and the new name.
                        final String extension = array_string_mywork.get(position).
                                substring(array_string_mywork.get(position).lastIndexOf("."));
                        // name of the file at this position, not of the last bound row
                        final String itemName = array_string_mywork.get(position)
                                .substring(array_string_mywork.get(position).lastIndexOf("/") + 1);
                        // Prefills the name without its extension, so "song.mp3" gives "song". A
                        // name with no dot, or one whose only dot is at index 0 such as ".m4a",
                        // gets null and the field starts empty.
                        txt_rename_file_name.setText(itemName.indexOf(".") > 0 ?
                                itemName.
                                        substring(0, itemName.lastIndexOf(".")) :
                                null);
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean error = false;
                                // Whitespace-only input counts as empty. It shows the error and
                                // leaves the dialog open.
                                if (txt_rename_file_name.getText().toString().trim().length() == 0) {
                                    error = true;
                                    tv_error_message.setVisibility(View.VISIBLE);
                                    tv_error_message.setText("Enter File Name");
                                }
                                if (error) {
                                    return;
                                } else {
                                    Log.e("File Path", array_string_mywork.get(position));
                                    Log.e("File Path", extension);

                                    // The clash check looks in the extract-audio folder under
                                    // public storage, using the trimmed name that the rename below
                                    // uses, plus the original extension.
                                    File file1 = new File(Environment.getExternalStoragePublicDirectory(context.getString(R.string.app_name)) + "/" + context.getString(R.string.folder_extract_audio) + "/" + txt_rename_file_name.getText().toString().trim() + extension);
                                    if (file1.exists()) {
                                        tv_error_message.setVisibility(View.VISIBLE);
                                        tv_error_message.setText("File Aiready Exist");

                                    } else {

                                        // The source file is found by name inside the
                                        // extract-audio folder, not through the list's full path,
                                        // so a rename only succeeds for files that sit in that
                                        // folder.
                                        File dir = new File(Environment.getExternalStoragePublicDirectory(context.getString(R.string.app_name)) + "/" +
                                                context.getString(R.string.folder_extract_audio) + "/");
                                        File from = new File(dir, itemName);
                                        File to = new File(dir, txt_rename_file_name.getText().toString().trim() + extension);

                                        // When renameTo reports false, the error is shown, the
                                        // dialog stays open and no refresh happens.
                                        if (!from.renameTo(to)) {
                                            tv_error_message.setVisibility(View.VISIBLE);
                                            tv_error_message.setText("Rename Failed");
                                            return;
                                        }
                                        MyWorkActivity.refresh_audio(context);
                                        dialog_rename.dismiss();
                                    }
                                }
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_rename.dismiss();
                            }
                        });
                        dialog_rename.show();

                    }
                });
                tvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Audio Maker");
                        share.setType("audio/*");
                        share.putExtra(
                                Intent.EXTRA_STREAM,
                                Uri.fromFile(new File(array_string_mywork.get(position))));

                        share.putExtra(Intent.EXTRA_TEXT, "");
                        context.startActivity(Intent.createChooser(share, "Where to Share?"));
                    }
                });
                dialog1.show();
            }
        });
    }

    /**
     * It is a non-static inner class, so its click listener can reach the adapter's context and
     * list.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvname,tv_size,fileduration;
        RelativeLayout rl_expand;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tvname);
            tv_size = itemView.findViewById(R.id.tv_size);
            fileduration = itemView.findViewById(R.id.fileduration);
            rl_expand=itemView.findViewById(R.id.rl_expand);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AudioPreviewActivity.class);
                    // getAdapterPosition is read at click time, so the path follows the row's
                    // current position rather than the one it had when the holder was created.
                    intent.putExtra("audiopath", array_string_mywork.get(getAdapterPosition()));
                    intent.putExtra("isfrommain",false);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Returns the length in milliseconds. MediaPlayer.create returns null when the media cannot be
     * prepared, and then 0 is returned. Each call prepares its own player and releases it as soon
     * as the duration is read.
     */
    public long getDuration(Uri uri) {
        MediaPlayer mp = MediaPlayer.create(context, uri);
        int duration = 0;
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }
        return duration;
    }


    /**
     * Formats whole minutes, then the seconds left over after those minutes. For example, 125,000
     * ms is 2 minutes and 125 − 120 = 5 seconds, giving "02:05". There is no hour field, so
     * 3,725,000 ms gives "62:05".
     */
    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
}
