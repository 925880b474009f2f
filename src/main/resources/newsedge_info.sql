CREATE TABLE NEWSEDGE_INFO (
    STORY_ID bigint PRIMARY KEY,
    NEWS_DATE varchar(20),
    NEWS_DESC varchar(1000),
    NEWS_LINK varchar(1000),
    SEQUENCE_ID varchar(50),
    SOURCE varchar(100),
    TICKERS varchar(1000),
    CATEGORIES varchar(1000),
    LAST_UPDATE_TIME bigint
);
