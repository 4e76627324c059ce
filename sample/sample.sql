-- Sample data for the README's start: the video sample.mp4 that ffmpeg makes in the data folder
-- (30 s, 640x360, 30 fps, H.264 with AAC stereo at 48 kHz), its media row and three timelines: two
-- with a start and an end, one with no end.
RUNSCRIPT FROM 'classpath:db/schema.sql';

DELETE FROM TIMELINE WHERE MEDIA_ID = 'ea6bdedb560db008cf97197254035581-2641212348';
DELETE FROM MOVIE_FILE WHERE UUID = 'ea6bdedb560db008cf97197254035581-2641212348';

INSERT INTO MOVIE_FILE (UUID, FILE_PATH, WIDTH, HEIGHT, FRAME_RATE, VIDEO_CODEC, AUDIO_CODEC, SAMPLE_RATE, CHANNELS, VIDEO_LENGTH)
VALUES ('ea6bdedb560db008cf97197254035581-2641212348', 'target/sample/sample.mp4', 640, 360, 30, 'h264', 'aac', 48000, 2, 30);

INSERT INTO TIMELINE (DOC_ID, MEDIA_ID, TIME_MS, TIME_MS_END, FILE_PATH, VIDEO_LENGTH_FILE) VALUES
('sample-1', 'ea6bdedb560db008cf97197254035581-2641212348', 3000, 8000, 'target/sample/sample.mp4', 30),
('sample-2', 'ea6bdedb560db008cf97197254035581-2641212348', 12000, 20000, 'target/sample/sample.mp4', 30),
('sample-3', 'ea6bdedb560db008cf97197254035581-2641212348', 24000, 0, 'target/sample/sample.mp4', 30);
