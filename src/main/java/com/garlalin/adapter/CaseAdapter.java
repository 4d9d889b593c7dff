/*
 * Feeds a list of cases to a ListView. Row 0 is a header entry that setData inserts, and every
 * later row is a case shown in one of three layouts chosen by how many images it has.
 * getItemViewType decides the layout, createViewByMessage inflates it, and getView fills a
 * ViewHolder cached in the row's tag, then binds time, author, title and images. The header's add
 * button opens SelectPicActivity for a result. Tapping a case image calls getImages to flatten
 * every row's images into one gallery list, then opens ShowCaseGalleryActivity at the tapped one.
 * Call setData before addData, since only setData adds the header.
 */
package com.garlalin.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DateUtils;
import com.garlalin.BaseActivity;
import com.garlalin.R;
import com.garlalin.activity.CaseListActivity;
import com.garlalin.activity.SelectPicActivity;
import com.garlalin.activity.ShowCaseGalleryActivity;
import com.garlalin.bean.CaseGalleryInfo;
import com.garlalin.bean.CaseImgInfo;
import com.garlalin.bean.CaseInfo;
import com.garlalin.tool.CaseImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaseAdapter extends BaseAdapter {
	/**
	 * View type ids returned by getItemViewType; Android needs them to run from 0 to
	 * getViewTypeCount() - 1, so a new type needs both a new id here and a higher count.
	 */
	private static final int case_heard_type = 0;
	private static final int case_content_type = 1;
	private static final int case_content_one_type = 2;
	private static final int case_content_text_type = 3;
	/**
	 * Rows in display order; getImages and the image click handlers treat a list position as an
	 * index into this list, so the header sits at index 0 after setData.
	 */
	private List<CaseInfo> data;
	/**
	 * Needs an activity so the header button can call startActivityForResult and have the result
	 * delivered back to it.
	 */
	private BaseActivity context;
	private LayoutInflater inflater;

	/**
	 * Starts with an empty list, so getCount is 0 and no header shows until setData runs.
	 */
	public CaseAdapter(BaseActivity c) {
		this.context = c;
		inflater = LayoutInflater.from(context);
		data = new ArrayList<CaseInfo>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CaseInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an entry when setData or addData
		// shifts rows.
		return position;
	}

	/**
	 * Appends after the existing rows and adds no header; new_data must be non-null because it
	 * goes straight to addAll.
	 */
	public void addData(List<CaseInfo> new_data) {
		if (data == null) {
			data = new ArrayList<CaseInfo>();
		}
		data.addAll(new_data);
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the list with a new header entry first, so after this call getCount is at least 1
	 * even when new_data is null or empty. The header's timestamp is the current time in seconds,
	 * matching the seconds that getView multiplies by 1000.
	 */
	public void setData(List<CaseInfo> new_data) {
		if (data == null) {
			data = new ArrayList<CaseInfo>();
		} else {
			data.clear();
		}
		CaseInfo info = new CaseInfo();
		info.setType("case_heard");
		info.setTimestamp(System.currentTimeMillis() / 1000);
		data.add(info);
		if (new_data != null && new_data.size() > 0) {
			data.addAll(new_data);
		}
		notifyDataSetChanged();
	}

	// Collects the images of all cases and returns the gallery index of the
	// image at the 1-based offset "index" within the case at "postion".
	public CaseGalleryInfo getImages(int postion, int index) {
		CaseGalleryInfo result = null;
		// With no rows there is nothing to show, so null is returned; every click handler checks
		// for null before starting the gallery.
		if (data == null || data.size() == 0) {
			return result;
		}
		result = new CaseGalleryInfo();
		ArrayList<CaseImgInfo> images = new ArrayList<CaseImgInfo>();
		int i_posistion = 0;
		// Every row's images go into the list, but only rows above postion add to the offset, so
		// the offset ends at the first image of the tapped row. Example: rows 1, 2 and 3 hold 2, 3
		// and 1 images; tapping image 2 of row 2 gives 2 + 2 - 1 = 3, and index 3 of the six-image
		// list is that row's second image.
		for (int i = 0; i < data.size(); i++) {
			CaseInfo c = data.get(i);
			if (c.getAnamnesis_images() != null) {
				images.addAll(c.getAnamnesis_images());
				if (i < postion) {
					i_posistion += c.getAnamnesis_images().size();
				}
			}
		}
		i_posistion += index;
		// Turns the 1-based slot into a 0-based index; the guard keeps the result at 0 when the
		// sum is 0, for example postion 0 with index 0.
		if (i_posistion > 0) {
			i_posistion -= 1;
		}
		result.setImgs(images);
		result.setIndex(i_posistion);
		return result;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows are recognised by their type string alone. Other rows go by image count:
		// more than one image picks the multi-image layout, exactly one picks the single-image
		// layout, and none or a null list picks the text-only layout. For example, three images
		// give case_content_type.
		if ("case_heard".equals(getItem(position).getType())) {
			return case_heard_type;
		} else if (getItem(position).getAnamnesis_images() != null && getItem(position).getAnamnesis_images().size() > 0) {
			if (getItem(position).getAnamnesis_images().size() > 1) {
				return case_content_type;
			} else {
				return case_content_one_type;
			}
		} else {
			return case_content_text_type;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four ids above; ListView keeps a recycling pool per type, so getView can
		// trust that a non-null convertView was inflated for the same type.
		return 4;
	}

	/**
	 * Picks the layout for the position's view type; getView reads the same type to decide which
	 * holder fields to look up, so the two mappings must stay in step.
	 */
	private View createViewByMessage(int position) {
		if (getItemViewType(position) == case_heard_type) {
			return inflater.inflate(R.layout.case_heard_item_layout, null);
		}
		if (getItemViewType(position) == case_content_type) {
			return inflater.inflate(R.layout.case_item_layout, null);
		}
		if (getItemViewType(position) == case_content_one_type) {
			return inflater.inflate(R.layout.case_one_item_layout, null);
		}
		return inflater.inflate(R.layout.case_text_item_layout, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CaseInfo item = getItem(position);
		int type = getItemViewType(position);
		// A fresh holder is kept only for new views; recycled views replace it with the one in
		// their tag. Only the fields of the row's own layout are looked up and the rest stay null,
		// so the binding below must branch on the same type.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = createViewByMessage(position);
			if (type == case_heard_type) {
				holder.add_case = ((ImageView) convertView.findViewById(R.id.add_case));
				holder.head_des = ((TextView) convertView.findViewById(R.id.head_des));
				holder.case_time = ((TextView) convertView.findViewById(R.id.case_time));
			} else if (type == case_content_type) {
				holder.case_time = ((TextView) convertView.findViewById(R.id.case_time));
				holder.case_author = ((TextView) convertView.findViewById(R.id.case_author));
				holder.case_title = ((TextView) convertView.findViewById(R.id.case_title));

				holder.case_img_1 = ((ImageView) convertView.findViewById(R.id.case_img_1));
				holder.case_img_2 = ((ImageView) convertView.findViewById(R.id.case_img_2));
				holder.case_img_3 = ((ImageView) convertView.findViewById(R.id.case_img_3));
				holder.case_img_4 = ((ImageView) convertView.findViewById(R.id.case_img_4));
				holder.case_img_5 = ((ImageView) convertView.findViewById(R.id.case_img_5));
				holder.case_img_6 = ((ImageView) convertView.findViewById(R.id.case_img_6));

				holder.case_img_layout_1 = ((LinearLayout) convertView.findViewById(R.id.case_img_layout_1));
				holder.case_img_layout_2 = ((LinearLayout) convertView.findViewById(R.id.case_img_layout_2));
				holder.case_img_layout_3 = ((LinearLayout) convertView.findViewById(R.id.case_img_layout_3));
				holder.case_img_layout_4 = ((LinearLayout) convertView.findViewById(R.id.case_img_layout_4));
				holder.case_img_layout_5 = ((LinearLayout) convertView.findViewById(R.id.case_img_layout_5));
				holder.case_img_layout_6 = ((LinearLayout) convertView.findViewById(R.id.case_img_layout_6));

			} else if (type == case_content_one_type) {
				holder.case_time = ((TextView) convertView.findViewById(R.id.case_time));
				holder.case_author = ((TextView) convertView.findViewById(R.id.case_author));
				holder.case_title = ((TextView) convertView.findViewById(R.id.case_title));

				holder.case_img_1 = ((ImageView) convertView.findViewById(R.id.case_img_1));
			} else {
				holder.case_time = ((TextView) convertView.findViewById(R.id.case_time));
				holder.case_author = ((TextView) convertView.findViewById(R.id.case_author));
				holder.case_title = ((TextView) convertView.findViewById(R.id.case_title));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == case_heard_type) {
			// The listener is set again on every bind; the result comes back to context under
			// request code CaseListActivity.TO_SELECT_PHOTO.
			holder.add_case.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelectPicActivity.class);
					context.startActivityForResult(intent, CaseListActivity.TO_SELECT_PHOTO);
				}
			});
			// Timestamps are in seconds, hence the multiply by 1000 for Date; a zero or negative
			// value hides the time view instead of showing the epoch.
			if (item.getTimestamp() > 0) {
				holder.case_time.setText(DateUtils.getTimestampString(new Date(item.getTimestamp() * 1000)));
				holder.case_time.setVisibility(View.VISIBLE);
			} else {
				holder.case_time.setVisibility(View.GONE);
			}
			// The hint shows only when the header is the single row, that is, when there are no
			// cases.
			if (this.getCount() > 1) {
				holder.head_des.setVisibility(View.GONE);
			} else {
				holder.head_des.setVisibility(View.VISIBLE);
			}
		} else if (type == case_content_type) {

			if (item.getTimestamp() > 0) {
				holder.case_time.setText(DateUtils.getTimestampString(new Date(item.getTimestamp() * 1000)));
				holder.case_time.setVisibility(View.VISIBLE);
			} else {
				holder.case_time.setVisibility(View.GONE);
			}

			holder.case_author.setText("由 “" + item.getAuthor() + "” 上传");
			holder.case_title.setText(item.getContent());
			// Six fixed slots: slot n shows image n - 1 when that image exists and has a local
			// file, and is GONE when its file is null. Every path sets all six layouts, because a
			// recycled row keeps the visibility from its last binding. With exactly 2 or 5 images
			// the next slot becomes INVISIBLE and keeps its space, while the other missing slots
			// are GONE.
			List<CaseImgInfo> imgs = item.getAnamnesis_images();
			if (imgs != null && imgs.size() > 0) {
				if (imgs.get(0).getLocal_file() != null) {

					holder.case_img_layout_1.setVisibility(View.VISIBLE);
					holder.case_img_1.setTag(imgs.get(0));
					// Multi-image rows load the "thumb" size, while single-image rows load
					// "middle".
					new CaseImageLoader(context, holder.case_img_1, imgs.get(0))
							.showCaseImage("thumb");
					holder.case_img_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ShowCaseGalleryActivity.class);
							// position is the final parameter captured at bind time and 1 is this
							// slot's 1-based number; getImages runs at tap time, so it reads the
							// list as it is when tapped.
							CaseGalleryInfo data = CaseAdapter.this.getImages(position, 1);
							if (data!=null) {
								// The flattened list goes under "data" and the start index under
								// "postion"; the receiving activity has to use these exact keys,
								// spelling included.
								intent.putExtra("data", data.getImgs());
								intent.putExtra("postion", data.getIndex());
								context.startActivity(intent);
							}
						}
					});
				} else {
					holder.case_img_layout_1.setVisibility(View.GONE);
				}
				if (imgs.size() > 1) {
					if (imgs.get(1).getLocal_file() != null) {

						holder.case_img_layout_2.setVisibility(View.VISIBLE);
						holder.case_img_2.setTag(imgs.get(1));
						new CaseImageLoader(context, holder.case_img_2, imgs.get(1))
								.showCaseImage("thumb");
						holder.case_img_2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ShowCaseGalleryActivity.class);
								CaseGalleryInfo data = CaseAdapter.this.getImages(position, 2);
								if (data!=null) {
									intent.putExtra("data", data.getImgs());
									intent.putExtra("postion", data.getIndex());
									context.startActivity(intent);
								}
							}
						});
					} else {
						holder.case_img_layout_2.setVisibility(View.GONE);
					}
					if (imgs.size() > 2) {
						if (imgs.get(2).getLocal_file() != null) {

							holder.case_img_layout_3.setVisibility(View.VISIBLE);
							holder.case_img_3.setTag(imgs.get(2));
							new CaseImageLoader(context, holder.case_img_3, imgs.get(2))
									.showCaseImage("thumb");
							holder.case_img_3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, ShowCaseGalleryActivity.class);
									CaseGalleryInfo data = CaseAdapter.this.getImages(position, 3);
									if (data!=null) {
										intent.putExtra("data", data.getImgs());
										intent.putExtra("postion", data.getIndex());
										context.startActivity(intent);
									}
								}
							});
						} else {
							holder.case_img_layout_3.setVisibility(View.GONE);
						}
						if (imgs.size() > 3) {
							if (imgs.get(3).getLocal_file() != null) {

								holder.case_img_layout_4.setVisibility(View.VISIBLE);
								holder.case_img_4.setTag(imgs.get(3));
								new CaseImageLoader(context, holder.case_img_4, imgs.get(3))
										.showCaseImage("thumb");
								holder.case_img_4.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context, ShowCaseGalleryActivity.class);
										CaseGalleryInfo data = CaseAdapter.this.getImages(position, 4);
										if (data!=null) {
											intent.putExtra("data", data.getImgs());
											intent.putExtra("postion", data.getIndex());
											context.startActivity(intent);
										}
									}
								});
							} else {
								holder.case_img_layout_4.setVisibility(View.GONE);
							}
							if (imgs.size() > 4) {
								if (imgs.get(4).getLocal_file() != null) {

									holder.case_img_layout_5.setVisibility(View.VISIBLE);
									holder.case_img_5.setTag(imgs.get(4));
									new CaseImageLoader(context, holder.case_img_5, imgs.get(4))
											.showCaseImage("thumb");
									holder.case_img_5.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context, ShowCaseGalleryActivity.class);
											CaseGalleryInfo data = CaseAdapter.this.getImages(position, 5);
											if (data!=null) {
												intent.putExtra("data", data.getImgs());
												intent.putExtra("postion", data.getIndex());
												context.startActivity(intent);
											}
										}
									});
								} else {
									holder.case_img_layout_5.setVisibility(View.GONE);
								}
								if (imgs.size() > 5) {
									if (imgs.get(5).getLocal_file() != null) {

										holder.case_img_layout_6.setVisibility(View.VISIBLE);
										holder.case_img_6.setTag(imgs.get(5));
										new CaseImageLoader(context, holder.case_img_6,
												imgs.get(5)).showCaseImage("thumb");
										holder.case_img_6.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(context,
														ShowCaseGalleryActivity.class);
												CaseGalleryInfo data = CaseAdapter.this.getImages(position, 6);
												if (data!=null) {
													intent.putExtra("data", data.getImgs());
													intent.putExtra("postion", data.getIndex());
													context.startActivity(intent);
												}
											}
										});
									} else {
										holder.case_img_layout_6.setVisibility(View.GONE);
									}
								} else {
									// Five images: the sixth slot turns INVISIBLE rather than
									// GONE, so it keeps its space.
									holder.case_img_layout_6.setVisibility(View.INVISIBLE);
								}
							} else {
								holder.case_img_layout_5.setVisibility(View.GONE);
								holder.case_img_layout_6.setVisibility(View.GONE);
							}
						} else {
							holder.case_img_layout_4.setVisibility(View.GONE);
							holder.case_img_layout_5.setVisibility(View.GONE);
							holder.case_img_layout_6.setVisibility(View.GONE);
						}
					} else {
						// Two images: the third slot keeps its space as INVISIBLE, and slots four
						// to six are GONE.
						holder.case_img_layout_3.setVisibility(View.INVISIBLE);
						holder.case_img_layout_4.setVisibility(View.GONE);
						holder.case_img_layout_5.setVisibility(View.GONE);
						holder.case_img_layout_6.setVisibility(View.GONE);
					}
				} else {
					holder.case_img_layout_2.setVisibility(View.GONE);
					holder.case_img_layout_3.setVisibility(View.GONE);
					holder.case_img_layout_4.setVisibility(View.GONE);
					holder.case_img_layout_5.setVisibility(View.GONE);
					holder.case_img_layout_6.setVisibility(View.GONE);
				}
			} else {
				holder.case_img_layout_1.setVisibility(View.GONE);
				holder.case_img_layout_2.setVisibility(View.GONE);
				holder.case_img_layout_3.setVisibility(View.GONE);
				holder.case_img_layout_4.setVisibility(View.GONE);
				holder.case_img_layout_5.setVisibility(View.GONE);
				holder.case_img_layout_6.setVisibility(View.GONE);
			}
		} else if (type == case_content_one_type) {
			if (item.getTimestamp() > 0) {
				holder.case_time.setText(DateUtils.getTimestampString(new Date(item.getTimestamp() * 1000)));
				holder.case_time.setVisibility(View.VISIBLE);
			} else {
				holder.case_time.setVisibility(View.GONE);
			}
			holder.case_author.setText("由 “" + item.getAuthor() + "” 上传");
			holder.case_title.setText(item.getContent());
			// This layout is chosen only when the case has exactly one image, so the single slot
			// gets imgs.get(0), loaded at "middle" size, and opens the gallery at that image.
			List<CaseImgInfo> imgs = item.getAnamnesis_images();
			if (imgs != null && imgs.size() > 0) {
				holder.case_img_1.setTag(imgs.get(0));
				new CaseImageLoader(context, holder.case_img_1, imgs.get(0)).showCaseImage("middle");
				holder.case_img_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ShowCaseGalleryActivity.class);
						CaseGalleryInfo data = CaseAdapter.this.getImages(position, 1);
						if (data!=null) {
							intent.putExtra("data", data.getImgs());
							intent.putExtra("postion", data.getIndex());
							context.startActivity(intent);
						}
					}
				});
			} else {
				holder.case_img_1.setImageResource(R.drawable.default_image);
			}
			
		} else {
			// Text-only rows bind just time, author and content; the layout has no image views.
			if (item.getTimestamp() > 0) {
				holder.case_time.setText(DateUtils.getTimestampString(new Date(item.getTimestamp() * 1000)));
				holder.case_time.setVisibility(View.VISIBLE);
			} else {
				holder.case_time.setVisibility(View.GONE);
			}
			holder.case_author.setText("由 “" + item.getAuthor() + "” 上传");
			holder.case_title.setText(item.getContent());
		}
		return convertView;
	}

	/**
	 * One holder class serves all four layouts; each row fills only the fields its layout has, and
	 * only the multi-image layout uses the slot layouts and images 2 to 6.
	 */
	public class ViewHolder {
		public ImageView add_case;
		public TextView head_des;
		public TextView case_time;
		public TextView case_author;
		public TextView case_title;
		public ImageView case_img_1;
		public ImageView case_img_2;
		public ImageView case_img_3;
		public ImageView case_img_4;
		public ImageView case_img_5;
		public ImageView case_img_6;
		public LinearLayout case_img_layout_1;
		public LinearLayout case_img_layout_2;
		public LinearLayout case_img_layout_3;
		public LinearLayout case_img_layout_4;
		public LinearLayout case_img_layout_5;
		public LinearLayout case_img_layout_6;
	}
}
